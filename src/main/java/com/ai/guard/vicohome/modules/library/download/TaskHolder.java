/*
 * Keeps download tasks for the whole process in one singleton, grouped by id into hash sets.
 * Cancelling an id pauses every task in its set and then drops the group, while removing or
 * clearing drops groups without pausing anything.
 */
package com.ai.guard.vicohome.modules.library.download;

import android.util.SparseArray;

import java.util.Collection;
import java.util.HashSet;

public class TaskHolder {

    private static final TaskHolder ourInstance = new TaskHolder();
    private SparseArray<HashSet<AddxBaseDownloadTask>> taskArray = new SparseArray<>();

    public static TaskHolder getInstance() {
        return ourInstance;
    }

    private TaskHolder() {
    }


    public boolean addTask(AddxBaseDownloadTask task) {
       if (taskArray.indexOfKey(task.getId()) >= 0) {
            HashSet<AddxBaseDownloadTask> list = taskArray.get(task.getId());
            // Returns false for a task already in the set, or for an id mapped to a null set.
            return list != null && list.add(task);

        } else {
            HashSet<AddxBaseDownloadTask> list = new HashSet<>();
            boolean result = list.add(task);
            if (result) {
                taskArray.put(task.getId(), list);
            }
            return result;
        }
    }

    public void addTask(Collection<AddxBaseDownloadTask> tasks) {
        for (AddxBaseDownloadTask task : tasks) {
            addTask(task);
        }
    }

    /**
     * Counts only tasks whose pause() returned true, yet drops the whole group regardless; an
     * unknown id returns 0.
     */
    public int cancelTaskById(int collectionId) {
        int cancelCount = 0;
        HashSet<AddxBaseDownloadTask> set = taskArray.get(collectionId);
        if (set != null) {
            for (AddxBaseDownloadTask t : set) {
                boolean result = t.pause();
                if (result) {
                    ++cancelCount;
                }
            }
            taskArray.remove(collectionId);
        }
        return cancelCount;
    }

    public void removeTaskById(int collectionId) {
        HashSet<AddxBaseDownloadTask> set = taskArray.get(collectionId);
        if (set != null) {
            taskArray.remove(collectionId);
        }
    }

    public void clear() {
        taskArray.clear();
    }
}
