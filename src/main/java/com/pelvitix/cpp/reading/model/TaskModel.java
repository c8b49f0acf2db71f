/*
 * Holds one reward task: id, coin pay, task text, times, daily flag, finish flag and time text.
 * NovelDownloadRunnable fills in only id 3 and times 1 before passing it to
 * TaskHelper.updateTaskVsDailyFalse.
 */
package com.pelvitix.cpp.reading.model;

public class TaskModel {
    private int id; //id
    private int pay;//coin
    private String task;//task content
    private int times;// times;
    private boolean is_daily; //是否是每日任务
    /**
     * Boxed, so it is null until setFinish is called, and unboxing the result of getFinish before
     * then throws.
     */
    private Boolean finish; //当前任务是否完成
    private String utime;// 任务获取的时间

    public void setId(int id) {
        this.id = id;
    }

    public void setUtime(String utime) {
        this.utime = utime;
    }

    public String getUtime() {
        return utime;
    }

    /**
     * Maps the stored integer to a flag: 1 gives true, and any other value, such as 0 or 2, gives
     * false.
     */
    public void setDaily(int is_daily) {
        if (is_daily == 1) {
            this.is_daily = true;
        } else {
            this.is_daily = false;
        }
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public void setPay(int pay) {
        this.pay = pay;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public void setFinish(Boolean finish) {
        this.finish = finish;
    }

    public int getId() {
        return id;
    }

    public int getPay() {
        return pay;
    }

    public String getTask() {
        return task;
    }

    public Boolean getDaily() {
        return is_daily;
    }

    public Boolean getFinish() {
        return finish;
    }
}
