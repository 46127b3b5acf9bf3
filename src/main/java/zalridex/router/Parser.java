package zalridex.router;

import android.content.Context;
import android.content.Intent;

/**
 * xrouter
 * 路由解析类
 */
interface Parser {
    /**
     *
     * @param targetPage 目标路径
     * @param context 使用位于的context
     * @return 解析出的Intent，无法解析时为null
     */
    Intent parse(Context context, String targetPage);
}
