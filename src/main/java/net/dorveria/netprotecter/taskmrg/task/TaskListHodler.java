/*
 * Caches the icon, close button and name views of one task list row.
 */
package net.dorveria.netprotecter.taskmrg.task;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 任务管理列表数据封装类
 * 
 */
class TaskListHodler
{
    ImageView icon;
    
    ImageButton close;

    TextView name;

}
