/*
 * Caches the icon and name views of one task grid cell.
 */
package net.dorveria.netprotecter.taskmrg.task;

import android.widget.ImageView;
import android.widget.TextView;

/**
* Description: 任务管理网格列表数据模型
*/
class TaskGridHodler
{
    ImageView icon;

    TextView name;
}
