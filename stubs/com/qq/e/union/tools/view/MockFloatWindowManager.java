// Stand-in for the GDT ad SDK's debugging float window: show puts up a toast naming the tool.
package com.qq.e.union.tools.view;

import android.content.Context;
import android.widget.Toast;

public class MockFloatWindowManager {
    private static final MockFloatWindowManager INSTANCE = new MockFloatWindowManager();

    public static MockFloatWindowManager getInstance() {
        return INSTANCE;
    }

    public void show(Context context) {
        Toast.makeText(context, "广告调试工具", Toast.LENGTH_SHORT).show();
    }
}
