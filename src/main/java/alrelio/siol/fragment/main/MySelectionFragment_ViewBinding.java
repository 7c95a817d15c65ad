/*
 * Connects MySelectionFragment to its layout: the base binding runs first, then the sign-in panel
 * is assigned and both buttons get click listeners that call onRegister and onLogin. The button
 * views are kept in fields next to the listeners.
 */
package alrelio.siol.fragment.main;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import alrelio.siol.R;

public class MySelectionFragment_ViewBinding<T extends MySelectionFragment> extends BaseFragment_ViewBinding<T> {
    private View btnRegisterView;
    private View btnLoginView;

    @UiThread
    public MySelectionFragment_ViewBinding(final T target, View source) {
        super(target, source);
        // findRequiredViewAsType fails at bind time if the view is missing or has another type,
        // naming the field in the message.
        target.layoutNoLogin = Utils.findRequiredViewAsType(source, R.id.layoutNoLogin, "field 'layoutNoLogin'", LinearLayout.class);
        View view;
        view = Utils.findRequiredView(source, R.id.btnRegister, "method 'onRegister'");
        btnRegisterView = view;
        // DebouncingOnClickListener ignores further clicks until the current one has been handled,
        // so a double tap does not open two screens.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRegister();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnLogin, "method 'onLogin'");
        btnLoginView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLogin();
            }
        });
    }
}
