/*
 * Fetches the task list from the novel service and parses the task and category JSON into
 * DailyTaskDb and CategoryDb. It also decides whether a task counts as finished and reports a task
 * to the server. Each parse method takes the raw response body and saves the whole parsed list in
 * one call. The remaining methods read or update single task rows through DailyTaskDb.
 * uploadToServer posts on its own thread, so the caller returns at once.
 */
package com.pelvitix.cpp.reading.helper;

import android.util.Log;

import com.pelvitix.cpp.reading.db.CategoryDb;
import com.pelvitix.cpp.reading.db.DailyTaskDb;
import com.pelvitix.cpp.reading.model.CategoryModel;
import com.pelvitix.cpp.reading.model.TaskModel;
import com.pelvitix.cpp.reading.net.NetHelperNet;
import com.pelvitix.cpp.reading.until.DeviceInfoUtils;
import com.pelvitix.cpp.reading.view.ReadingApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class TaskHelper {

    /**
     * The body holds only the device node, unlike the download-URL request, which adds novel_id
     * and task_id.
     */
    public static RequestParams getTaskListParams() throws Exception {
        RequestParams requestParams = new RequestParams(
                "http://api.novel-service.example/novel/task_list");
        JSONObject jsonObject = new JSONObject();
        DeviceInfoUtils.addDeviceNode(
                DeviceInfoUtils.getUUID(ReadingApplication.sContext), jsonObject,
                ReadingApplication.sContext);
        requestParams.addBodyParameter("json", jsonObject.toString());
        requestParams.addBodyParameter("appCode","3");
        requestParams.addBodyParameter("appVersion","2");
        return requestParams;
    }

    /**
     * Parses task_list. The list is saved only after the loop, so a missing key throws before
     * anything reaches the database.
     */
    public static void parseResponse2Task (String response) throws  Exception{

        JSONObject jsonObject = new JSONObject(response);
        JSONArray task_list = jsonObject.getJSONArray("task_list");
        int length = task_list.length();
        ArrayList<TaskModel> taskModels = new ArrayList<>();
        for (int i = 0; i < length; i++){
            JSONObject oj = task_list.getJSONObject(i);
            TaskModel add = new TaskModel();
            add.setId(oj.getInt("id"));
            add.setDaily(oj.getInt("is_daily"));
            add.setPay(oj.getInt("pay"));
            add.setTask(oj.getString("task"));
            taskModels.add(add);
        }
        DailyTaskDb dailyTaskDb = new DailyTaskDb();
        dailyTaskDb.saveTask(taskModels);
    }

    /**
     * Parses the category array the same way. A missing id, name or count throws before
     * saveCategory runs.
     */
    public static void parseResponse2Category(String response) throws Exception{
        JSONObject jsonObject = new JSONObject(response);
        JSONArray category = jsonObject.getJSONArray("category");
        int length = category.length();
        ArrayList<CategoryModel> categoryModels = new ArrayList<>();
        for (int i = 0 ; i < length ;i++){
            JSONObject oj = category.getJSONObject(i);
            CategoryModel add = new CategoryModel();
            add.setId(oj.getInt("id"));
            add.setName(oj.getString("name"));
            add.setCount(oj.getInt("count"));
            categoryModels.add(add);
        }
        CategoryDb categoryDb = new CategoryDb();
        categoryDb.saveCategory(categoryModels);
    }

    /**
     * Loads tasks, not categories, into the caller's list from DailyTaskDb.
     */
    public static void findAllCategory(ArrayList<TaskModel> taskModels){
        DailyTaskDb dailyTaskDb = new DailyTaskDb();
        dailyTaskDb.findAllTask(taskModels);
    }

    //判断任务是否完成
    public static Boolean isFinish(TaskModel taskModel){

        // For daily tasks, id 1 is finished only if its utime is today and times is positive. Id 2
        // is unfinished only when its utime is another day and times is still positive; for
        // example, utime yesterday with times 1 gives false, and times 0 gives true. Other daily
        // ids fall through to false.
        if (taskModel.getDaily()){
            if (taskModel.getId() == 1){
                String date = ReadingApplication.dbHelper.getDate();
                if (date.equals(taskModel.getUtime())&&taskModel.getTimes()>0) {
                    return true;
                }
                else return false;
            }
            else if (taskModel.getId() == 2){
                String date = ReadingApplication.dbHelper.getDate();
                if (!date.equals(taskModel.getUtime())&&taskModel.getTimes() > 0) {
                    return false;
                }
                else return true;

            }
        }else {
            // For non-daily tasks, id 4 is never finished. Any other id counts as finished once
            // times reaches 0 or below.
            if (taskModel.getId() == 4){
                return false;
            }
            else if (taskModel.getTimes() <= 0){
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the given id as task_id. Up to four attempts are made, as i counts down from 3 to 0 on
     * each exception, with no pause between them. The loop stops after the first post that does
     * not throw, whatever the server replied.
     */
    public static void uploadToServer(final int nid){

        new Thread(new Runnable() {
            @Override
            public void run() {
                int i = 3;
                while (i >= 0){
                try {
                    JSONObject jsonObject = new JSONObject();
                    DeviceInfoUtils.addDeviceNode(
                            DeviceInfoUtils.getUUID(ReadingApplication.sContext), jsonObject,
                            ReadingApplication.sContext);
                    jsonObject.put("task_id",nid);
                    StringBuffer data = new StringBuffer();
                    data.append("json=" + jsonObject.toString());
                    data.append("&appCode=3&appVersion=2");
                    String result = NetHelperNet.postMethod("http://api.novel-service.example/novel/task_list",data.toString());
                    Log.e("task",result);
                    break;
                } catch (Exception e){
                    i--;
                }
                }

            }
        }).start();

    }

    public static void updateTask(TaskModel tm){

        DailyTaskDb dailyTaskDb = new DailyTaskDb();
        dailyTaskDb.updateTaskVsNid(tm);
    }

    /**
     * Passes the task to addTaskTimesVsNid, unlike updateTask above, which uses updateTaskVsNid.
     */
    public static void updateTaskVsDailyFalse(TaskModel tm){
        new DailyTaskDb().addTaskTimesVsNid(tm);
    }

    public static TaskModel findTaskModelByNid(int nid){
        return new DailyTaskDb().findTaskByNid(nid);
    }

    public static void updateUtime(int nid){
        new DailyTaskDb().updateTimeByNid(nid);
    }


}
