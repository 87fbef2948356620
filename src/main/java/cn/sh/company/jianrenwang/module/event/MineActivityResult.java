package cn.sh.company.jianrenwang.module.event;

import android.content.Intent;

public class MineActivityResult {
    private final Intent intent;

    public MineActivityResult(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
