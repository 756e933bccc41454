/*
 * Keeps an ordered list of print entries, such as StringTask and BitmapTask, which are read back
 * through getTaskCounts and getTask. copy builds a new container that holds the same entry objects
 * and appends a block of blank lines.
 */
package com.dralero.cpay.midsdk.dev.define.printer.task;

import android.util.Log;

import com.dralero.cpay.midsdk.dev.define.printer.PrinterDataItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 打印任务的容器，所有打印的数据，都以任务类的方式抽象体现
 */
public class PrintTask {

    /**
     * Insertion order is print order, and addTask keeps null entries out.
     */
    private LinkedList<BasePrintTask> taskContainer = new LinkedList<>();

    /**
     * 添加一个打印任务
     * @param task 任务的内容
     * @return 添加是否成功
     */
    public boolean addTask(BasePrintTask task){
        if(task != null){
            taskContainer.add(task);
            return true;
        }
        return false;
    }

    /**
     * 获取打印任务的数量
     * @return 任务数量
     */
    public int getTaskCounts(){
        return taskContainer.size();
    }

    /**
     * 根据索引获取任务
     * @param index 索引
     * @return 任务
     */
    public BasePrintTask getTask(int index){
        // Only the upper bound is tested, so a negative index goes on to LinkedList.get, which
        // throws IndexOutOfBoundsException.
        if(index < getTaskCounts()){
            return taskContainer.get(index);
        }
        return null;
    }

    /**
     * 复制打印Task
     * @param printTask 将要复制的打印Task
     * @return 复制出来的一份打印数据
     */
    public static PrintTask copy(PrintTask printTask){
        if(printTask==null){
            return null;
        }
        PrintTask tmp = new PrintTask();
        // An empty source gives an empty copy with no trailing blank lines.
        if(printTask.getTaskCounts() == 0){
            return tmp;
        }
        for(int i = 0; i < printTask.getTaskCounts() ;i++){
            Log.i("test", "正在复制任务" + i);
           // Adds the same object references, so editing an entry through the copy also changes
           // the source.
           tmp.addTask(printTask.getTask(i));
        }
        // Three empty word-wrapped items are appended as one StringTask, so a source with two
        // entries yields a copy of three.
        List<PrinterDataItem> data = new ArrayList<>();
        for(int i =0; i < 3;i++){
            data.add(wrapItem());
        }
        tmp.addTask(new StringTask(data));
        return tmp;
    }

    private static PrinterDataItem wrapItem() {
        PrinterDataItem tmp = new PrinterDataItem("");
        tmp.setWordWrap(true);
        return tmp;
    }

}
