package unnamed;

/**
 * 文件大小格式化工具类
 */
public class SizeFormatter {
    
    /**
     * 格式化文件大小（字节转换为MB显示）
     * @param size 文件大小（字节）
     * @return 格式化后的字符串，如"地图 10.5 M"
     */
    public static String formatSize(long size) {
        // Truncates to two decimals: 1,300,000 bytes gives 1.23 rather than 1.24.
        double sizeMb = (int) (size / 1024.0 / 1024.0 * 100) / 100.0;
        return "地图 " + String.valueOf(sizeMb) + " M";
    }
}
