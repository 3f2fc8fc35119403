/*
 * Receives the SDK's init-finished callback and only prints a marker to standard output.
 */
package flutter.bellalin;

import com.lenovo.lsf.lenovoid.OnInitFinishListener;

public final class InitListener implements OnInitFinishListener {
    @Override
    public void onInitFinish() {
        System.out.print("initListener");
    }
}
