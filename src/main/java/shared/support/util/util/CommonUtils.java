package shared.support.util.util;

/** Layout arithmetic of the feedback page. */
public final class CommonUtils {
    private CommonUtils() {
    }

    /** The space of each gap when count items of itemWidth share availableWidth with gaps gaps. */
    public static int calculateSpacing(int itemWidth, int count, int availableWidth, int gaps) {
        return Math.max(0, (availableWidth - count * itemWidth) / gaps);
    }
}
