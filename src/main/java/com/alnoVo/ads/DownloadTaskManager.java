/*
 * Tracks named download tasks in a static map, with a list that keeps their insertion order for
 * scheduling. startTask starts or resumes a task, or parks it in state 7 and broadcasts that.
 * scheduleNext and startNextQueued pick a waiting task to start. cancelTask hands the slot on,
 * removes the task, deletes its file and broadcasts the outcome. States are compared as bare ints
 * and sent in broadcasts under the download_change action.
 */
package com.alnoVo.ads;

import android.content.Intent;

import com.alnoVo.View.xxApplication;
import com.alnoVo.net.TaskInfo;
import com.garrofen.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DownloadTaskManager {

	private static ArrayList< String> taskOrder = new ArrayList<String>() ;
	private static Map<String,TaskInfo> tasks = new HashMap<String, TaskInfo>() ; 
	
	/**
	 * Reusing a name replaces the TaskInfo but keeps the name's original place in the order list.
	 */
	public static void addTask(String name, TaskInfo taskInfo){
		if (tasks.put(name, taskInfo) == null) {
			taskOrder.add(name);
		}
	}
	


	/**
	 * Pauses the named task, then scans the order list circularly from just after it and starts
	 * the first task in state 7. For example, with order A, B, C and name B, it checks C, then A,
	 * then B. Hitting a name missing from the map ends the scan.
	 */
	public static void scheduleNext(String name) {
		if (tasks.get(name) == null) {
			return ;
		}
		else{
			tasks.get(name).pause();
		}
		int i=taskOrder.indexOf(name);
		for (int j = 0; j < taskOrder.size(); j++) {
			i++;
			if (i>=taskOrder.size()) {
				i=0;
			}
			if (tasks.get(taskOrder.get(i))==null) {
				return ;
			}
			else {
				if (tasks.get(taskOrder.get(i)).state==7) {
					startTask(taskOrder.get(i));
					return;
				}
			}
			
		}
	}

	/** Starts the first queued task, in the place of one that ended. */
	public static void startNextQueued() {
		for (String name : taskOrder) {
			if (tasks.get(name).state == 7) {
				startTask(name);
				return;
			}
		}
	}

	public static void startTask(String name) {
		if (tasks.get(name) == null) {
			return;
		}
		// A task in state 2 is started without checking the running count.
		if((tasks.get(name)).state==2){
			(tasks.get(name)).start();
			}
		else{
			// at most two tasks run at once; the rest wait in state 7
			if(tasks.get(name)==null||countRunning()>=2){
				if(tasks.get(name)!=null){
				tasks.get(name).pause();
				}
				tasks.get(name).state = 7;
				broadcastQueued(name);
			}
			else{
				if(tasks.get(name).state==3||tasks.get(name).state==7){
					(tasks.get(name)).start();
				}
			}
		}
		
		
	}

	
	public static TaskInfo  getTask(String name) {
		return tasks.get(name);
	}
			
			
	public static void removeTask(String name) {
		tasks.remove(name);
		taskOrder.remove(name);

	}

	/**
	 * The flag picks the broadcast state: 1 when true, 8 when false. scheduleNext runs before
	 * removeTask because it needs the task's place in the order list.
	 */
	public static void cancelTask(String name, boolean state) {
		TaskInfo taskInfo = tasks.get(name);
		if (taskInfo != null) {
			scheduleNext(name);
			removeTask(name);
			if (taskInfo.file != null && !taskInfo.file.getPath().equals("")) {
				FileUtils.deleteFile(taskInfo.file.getPath());
			}
			broadcastState(name, state);
		}
	}

	private static int countRunning() {
		int count = 0;
		for (int i = 0; i < taskOrder.size(); i++) {
			if (tasks.get(taskOrder.get(i)) == null) {
				break;
			} else {
				// only tasks in state 0 count against the limit
				if (tasks.get(taskOrder.get(i)).state == 0) {
					count++;
				}
			}
		}
		return count;
	}

	private static void broadcastQueued(String name) {
		Intent actionIntent = new Intent();
		actionIntent.setAction("com.alnoVo.download_change");
		actionIntent.putExtra("name", name);
		actionIntent.putExtra("state", 7);
		xxApplication.appContext.sendBroadcast(actionIntent);
	}

	private static void broadcastState(String name, boolean stateB) {
		Intent actionIntent = new Intent();
		actionIntent.setAction("com.alnoVo.download_change");
		int state = stateB ? 1 : 8;
		actionIntent.putExtra("name", name);
		actionIntent.putExtra("state", state);
		xxApplication.appContext.sendBroadcast(actionIntent);
	}


	/**
	 * Returns the live map itself, so changes a caller makes affect scheduling.
	 */
	public static Map<String, TaskInfo> getTaskMap() {
		return tasks;
	}
}
