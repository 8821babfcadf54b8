/*
 * Shows an alert-style yes/no dialog asking to confirm a cancel, over an empty layout, and closes
 * itself whatever the answer. On a positive answer it reads the "TASK_ID" extra from the launching
 * intent, looks the task up through TasksManagerProxy and cancels it without interrupting its
 * thread.
 */
package com.ralvavan.tasks;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.R;

public class CancelTaskActivity extends Activity {
    LinearLayout _root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // An empty layout is set as content so nothing is shown behind the dialog.
        _root = new LinearLayout(this);
        this.setContentView(_root);

        DialogUtils.showSimpleQuestionDial(this, android.R.drawable.ic_dialog_alert, getResources().getString(android.R.string.dialog_alert_title), getResources().getString(R.string.confirm_cancel), getResources().getString(R.string.yes), getResources().getString(R.string.no),
                new DialogUtils.SimpleQuestionListener() {

                    @Override
                    public void dialogResponse(boolean textField, Object tag) {
                        // A true answer takes the cancel path; false only closes the activity.
                        if (textField) {
                            Long id = null;
                            Bundle extras = getIntent().getExtras();
                            if (extras.containsKey("TASK_ID")) {
                                // Without the key, id stays null and is passed to find as is.
                                id = extras.getLong("TASK_ID");
                            }
                            TasksManagerProxy tasksManagerProxy = TasksManagerProxy.getInstance(CancelTaskActivity.this);
                            tasksManagerProxy.find(id, new TasksManagerProxy.SearchTaskRequestListener() {
                                @Override
                                public void onTaskRequestReturned(Task<?, ?, ?> res) {
                                    if (res != null) {
                                        // false asks not to interrupt a running thread; if this
                                        // task has already finished, Task.cancel passes the cancel
                                        // on to its linked task.
                                        res.cancel(false);
                                    }
                                }
                            });
                            // finish is called right after the lookup is requested, not from
                            // inside the callback.
                            finish();
                        } else {
                            finish();
                        }
                    }

                    @Override
                    public void dialogCancelled(Object tag) {
                        // Dismissing the dialog also closes the activity, so it never stays open
                        // and empty.
                        finish();
                    }
                }, "CANCEL_TASK");

        super.onCreate(savedInstanceState);
    }
}
