package net.dorveria.netprotecter.upgrade.cache;

/**
 * Description: 缓存更新数据
 */
public class Cache
{
    /**
     * @Description: 是否检查更新
     */
    public static boolean check = true;
}
