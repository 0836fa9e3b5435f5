// Stand-in for thecheeselibrary's StatedFragment, which is not served here: an androidx Fragment
// that, while started, is registered on the ActivityResultBus, so activity results the host
// activity posts there reach its onActivityResult.
package com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app;

import androidx.fragment.app.Fragment;

import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultBus;

public class StatedFragment extends Fragment {

    @Override
    public void onStart() {
        super.onStart();
        ActivityResultBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        ActivityResultBus.getInstance().unregister(this);
        super.onStop();
    }
}
