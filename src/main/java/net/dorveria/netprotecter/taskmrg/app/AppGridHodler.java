/*
 * Caches the icon and name views of one app grid cell.
 */
package net.dorveria.netprotecter.taskmrg.app;

import android.widget.ImageView;
import android.widget.TextView;

/**
* Description: APP网格对象
*/
class AppGridHodler
{
    ImageView icon;

    TextView name;
}
