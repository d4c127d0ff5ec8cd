package eyou.net.push;

import com.blankj.utilcode.util.RomUtils;

/**
 * Which vendor system the device runs, for the choice of push service.
 */
public class RomTools {

    public static boolean isEmui() {
        return RomUtils.isHuawei();
    }

    public static boolean isMiui() {
        return RomUtils.isXiaomi();
    }
}
