package com.google.android.gms.dynamic;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.LinkedList;

/**
 * Forwards lifecycle calls to a delegate that may arrive later. Until it does, calls that must
 * replay are queued in c, and their saved state is merged into b_2.
 */
public abstract class a_2<T extends LifecycleDelegate> {

    T a;
    Bundle b_2;
    LinkedList<a$a> c;
    /**
     * Listener handed to a(f<T>) each time an action is deferred for lack of a delegate.
     */
    private final f<T> d = new a$1(this);

    // Builds the Google Play services error view with an optional resolution button.
    public static void b(FrameLayout parent) {
        Context ctx = parent.getContext();
        int gPSAvailibility = GooglePlayServicesUtil.a(ctx);
        String errStr = GooglePlayServicesUtil.a(ctx, gPSAvailibility);
        String gmsErrStr = GooglePlayServicesUtil.b(ctx, gPSAvailibility);
        LinearLayout layout = new LinearLayout(parent.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        parent.addView(layout);
        TextView retVal = new TextView(parent.getContext());
        retVal.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        retVal.setText(errStr);
        layout.addView(retVal);
        // The resolution button is added only when a non-null label comes back for the current
        // availability code.
        if (gmsErrStr != null) {
            Button gmsBtn = new Button(ctx);
            gmsBtn.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            gmsBtn.setText(gmsErrStr);
            layout.addView(gmsBtn);

            gmsBtn.setOnClickListener(new a$5(ctx, gPSAvailibility));
        }
    }

    // Drops queued actions whose state is at or above the given one.
    private void a(int state) {
        // Trims only from the tail. Once the last action's state is below the limit, earlier
        // entries stay, even ones at or above it.
        while (!this.c.isEmpty()
                && this.c.getLast().a() >= state) {
            this.c.removeLast();
        }
    }

    // Runs the action on the delegate if present, otherwise queues it and requests the delegate.
    private void a(Bundle savedInstanceState, a$a action) {
        if (this.a != null) {
            action.a(this.a);
        } else {
            // The queue is created lazily, so c stays null until the first action is deferred.
            if (this.c == null) {
                this.c = new LinkedList<>();
            }
            this.c.add(action);
            if (savedInstanceState != null) {
                if (this.b_2 == null) {
                    // The first saved state is cloned, so merging later bundles into b_2 leaves
                    // the caller's bundle untouched. On later merges, equal keys take the newer
                    // value.
                    this.b_2 = (Bundle) savedInstanceState.clone();
                } else {
                    this.b_2.putAll(savedInstanceState);
                }
            }
            // The delegate is requested again on every deferred action, not only the first.
            a(this.d);
        }
    }

    protected abstract void a(f<T> listener);

    public T a() {
        return a;
    }

    public void a(Activity activity, Bundle attrs, Bundle savedInstanceState) {
        a(savedInstanceState, new a$2(this, activity, attrs, savedInstanceState));
    }

    public void a(Bundle savedInstanceState) {
        a(savedInstanceState, new a$3(this, savedInstanceState));
    }


    public View a(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        FrameLayout ret = new FrameLayout(inflater.getContext());
        a(savedInstanceState,
                new a$4(this, ret, inflater, container, savedInstanceState));
        // Checked after the request, since the delegate may be supplied during it. Only when it is
        // still absent does the frame get the fallback view.
        if (this.a == null) {
            a(ret);
        }
        return ret;
    }

    public void b() {
        a(null, new a$6(this));
    }

    public void b(Bundle outState) {
        // Without a delegate, the state merged from earlier calls is handed back so it is not lost
        // across a second save.
        if (this.a != null) {
            this.a.b(outState);
        } else if (this.b_2 != null) {
            outState.putAll(this.b_2);
        }
    }

    public void c() {
        a(null, new a$7(this));
    }

    public void d() {
        if (this.a != null) {
            this.a.c();
        } else {
            // Without a delegate, queued actions of state 5 or higher are discarded and will never
            // replay.
            a(5);
        }
    }

    public void e() {
        if (this.a != null) {
            this.a.d();
        } else {
            a(4);
        }
    }

    public void f() {
        if (this.a != null) {
            this.a.e();
        } else {
            a(2);
        }
    }

    public void g() {
        if (this.a != null) {
            this.a.f();
        } else {
            a(1);
        }
    }

    public void h() {
        if (this.a != null) {
            // Unlike the other calls, nothing is queued or trimmed when the delegate is absent.
            this.a.g();
        }
    }

    protected void a(FrameLayout frame) {
        b(frame);
    }
}
