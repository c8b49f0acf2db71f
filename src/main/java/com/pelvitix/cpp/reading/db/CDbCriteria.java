/*
 * Builds a SQL WHERE clause and its bound parameters step by step. Each add method renders its
 * piece as text and passes it to addCondition, which joins it to the stored condition with an
 * operator, wrapping both sides in parentheses. The same method appends the new parameters after
 * the old ones, so parameter order follows call order. toString returns the accumulated condition.
 * The select, distinct, limit, offset, order, group and table fields are public settings that
 * these methods do not change.
 */
package com.pelvitix.cpp.reading.db;

import java.util.Arrays;

public class CDbCriteria {
	public String[] select = new String[] {};

	public String distinct = null;

	public String condition = null;

	public String[] params = new String[] {};

	public String tb_name = "";

	public String limit = null;

	public String offset = null;

	public String order = null;

	public String group = null;

	public void addCondition(String condition, String[] params) {
		addCondition(condition, "AND", params);
	}

	/**
	 * Uses no instance state: joins two fixed three-element arrays into one six-element array.
	 */
	public static String[] getOneArray() {
		String[] one = new String[] { "0", "1", "2" };
		String[] two = new String[] { "0", "1", "2" };
		String[] three = new String[one.length + two.length];

		for (int j = 0; j < one.length; j++) {
			three[j] = one[j];
		}

		for (int j = 0; j < two.length; j++) {
			three[one.length + j] = two[j];
		}
		return three;
	}

	/**
	 * Example: with a=? stored, adding b=? with OR gives (a=?) OR (b=?). A null or empty operator
	 * falls back to AND, and null params leave the stored ones unchanged.
	 */
	public void addCondition(String condition, String operator, String[] params) {
		if (params != null) {
			// grow the stored parameters so the new ones can be appended
			int i = this.params.length;
			String[] merged = new String[i + params.length];
			System.arraycopy(this.params, 0, merged, 0, i);
			for (String param : params) {
				merged[i++] = param;
			}
			this.params = merged;
		}

		if (operator == null || operator.equals("")) {
			operator = "AND";
		}
		// The first condition is stored as given, without parentheses.
		if (this.condition == null || this.condition.equals("")) {
			this.condition = condition;
		} else {
			this.condition = "(" + this.condition + ") " + operator + " ("
					+ condition + ")";
		}
	}

	/**
	 * Joins the pieces with the operator into one group, e.g. {"x=1","y=2"} with OR gives "( (x=1)
	 * OR (y=2) )", then adds that group with AND. A null or empty array adds nothing and drops the
	 * params too.
	 */
	public void addCondition(String condition[], String operator,
			String[] params) {
		if (condition != null && condition.length != 0) {
			StringBuffer sbConditon = new StringBuffer();
			sbConditon.append("(");
			for (int i = 0; i < condition.length; i++) {
				if (i == condition.length - 1) {
					sbConditon.append(" (" + condition[i] + ") ");
				} else {
					sbConditon.append(" (" + condition[i] + ") " + operator);
				}
			}
			sbConditon.append(")");
			addCondition(sbConditon.toString(), params);
		}

	}

	public void addSearchCondition(String column, String keyword,
			String[] params) {
		addSearchCondition(column, keyword, true, "AND", "Like", params);
	}

	/**
	 * A null or empty keyword adds nothing. The like word is placed as given between the column
	 * and the placeholder.
	 */
	public void addSearchCondition(String column, String keyword,
			boolean escape, String operator, String like, String[] params) {
		if (keyword == null || keyword.equals("")) {
			return;
		}
		// The keyword is bound as the last parameter; with escape it becomes %keyword%, e.g.
		// "name Like ?" with "%x%".
		String condition = column + " " + like + " ?";
		// Copies into a new array, so the caller's params array is not modified; with null params
		// the keyword is the only argument.
		String[] args = params == null ? new String[1] : Arrays.copyOf(params, params.length + 1);
		args[args.length - 1] = escape ? "%" + keyword + "%" : keyword;
		addCondition(condition, operator, args);
	}

	/**
	 * Values are written into the SQL text, not bound, and are joined by commas without quotes: id
	 * with {1,2,3} gives id IN (1,2,3). Null or empty values give column IS NULL instead.
	 */
	public void addInCondtion(String column, Object values[], String operator,
			String[] params) {
		String condition;
		if (values != null && values.length != 0) {
			StringBuffer sbCondition = new StringBuffer();
			sbCondition.append("(");
			for (int i = 0; i < values.length; i++) {
				if (i == values.length - 1) {
					sbCondition.append(values[i]);
				} else {
					sbCondition.append(values[i] + ",");
				}
			}
			sbCondition.append(")");
			condition = column + " IN " + sbCondition.toString();
		} else {
			condition = column + " IS NULL";
		}
		addCondition(condition, operator, params);
	}

	public void addInCondtion(String column, Object values[], String[] params) {
		addInCondtion(column, values, "AND", params);
	}

	/**
	 * Mirrors addInCondtion but yields NOT IN, or IS NOT NULL when values are null or empty.
	 */
	public void addNotInCondtion(String column, Object values[],
			String operator, String[] params) {
		String condition;
		if (values != null && values.length != 0) {
			StringBuffer sbCondition = new StringBuffer();
			sbCondition.append("(");
			for (int i = 0; i < values.length; i++) {
				if (i == values.length - 1) {
					sbCondition.append(values[i]);
				} else {
					sbCondition.append(values[i] + ",");
				}
			}
			sbCondition.append(")");
			condition = column + " NOT IN " + sbCondition.toString();
		} else {
			condition = column + " IS NOT NULL";
		}
		addCondition(condition, operator, params);
	}

	public void addNotInCondtion(String column, Object values[], String[] params) {
		addNotInCondtion(column, values, "AND", params);
	}

	/**
	 * Both bounds go into the text unquoted, e.g. age BETWEEN 1 AND 9. A null or empty-string
	 * bound skips the condition, and no parameters are added.
	 */
	public void addBetweenCondition(String column, Object valueStart,
			Object valueEnd, String operator) {
		if (valueStart == null || valueStart.equals("") || valueEnd == null
				|| valueEnd.equals("")) {
			return;
		}
		String condition = column + " BETWEEN " + valueStart + " AND "
				+ valueEnd;
		addCondition(condition, operator, null);
	}

	public void addBetweenCondition(String column, Object valueStart,
			Object valueEnd) {
		addBetweenCondition(column, valueStart, valueEnd, "AND");
	}

	/**
	 * Null until a condition has been added.
	 */
	@Override
	public String toString() {
		return this.condition;
	}
}
