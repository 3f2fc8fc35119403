package app.plugin;

import xb.a_2;

public class EnginePlugin implements a_2 {

    @Override
    public void onAttachedToEngine(a_2.b_2 flutterPluginBinding) {

    }

    @Override
    public void onDetachedFromEngine(a_2.b_2 binding) {

    }

}
