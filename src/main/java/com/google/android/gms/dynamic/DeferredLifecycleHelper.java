package com.google.android.gms.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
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
 * replay are queued in pendingActions, and their saved state is merged into savedState.
 */
public abstract class DeferredLifecycleHelper<T extends LifecycleDelegate> {

    T delegate;
    Bundle savedState;
    LinkedList<LifecycleAction> pendingActions;
    /**
     * Listener handed to createDelegate each time an action is deferred for lack of a delegate.
     */
    private final OnDelegateCreatedListener<T> delegateListener = new DelegateCreatedListener<T>(this);

    // Builds the Google Play services error view with an optional resolution button.
    public static void showGooglePlayUnavailableMessage(FrameLayout parent) {
        Context ctx = parent.getContext();
        int availability = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx);
        String errStr = GooglePlayServicesUtil.getErrorMessage(ctx, availability);
        String gmsErrStr = GooglePlayServicesUtil.getResolutionLabel(ctx, availability);
        LinearLayout layout = new LinearLayout(parent.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        parent.addView(layout);
        TextView messageView = new TextView(parent.getContext());
        messageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        messageView.setText(errStr);
        layout.addView(messageView);
        // The resolution button is added only when a non-null label comes back for the current
        // availability code.
        if (gmsErrStr != null) {
            Button gmsBtn = new Button(ctx);
            gmsBtn.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            gmsBtn.setText(gmsErrStr);
            layout.addView(gmsBtn);

            gmsBtn.setOnClickListener(new ResolutionClickListener(ctx, availability));
        }
    }

    // Drops queued actions whose state is at or above the given one.
    private void trimPendingActions(int state) {
        // Trims only from the tail. Once the last action's state is below the limit, earlier
        // entries stay, even ones at or above it.
        while (!this.pendingActions.isEmpty()
                && this.pendingActions.getLast().getState() >= state) {
            this.pendingActions.removeLast();
        }
    }

    // Runs the action on the delegate if present, otherwise queues it and requests the delegate.
    private void runOrQueue(Bundle savedInstanceState, LifecycleAction action) {
        if (this.delegate != null) {
            action.run(this.delegate);
        } else {
            // The queue is created lazily, so pendingActions stays null until the first action is
            // deferred.
            if (this.pendingActions == null) {
                this.pendingActions = new LinkedList<>();
            }
            this.pendingActions.add(action);
            if (savedInstanceState != null) {
                if (this.savedState == null) {
                    // The first saved state is cloned, so merging later bundles into savedState
                    // leaves the caller's bundle untouched. On later merges, equal keys take the
                    // newer value.
                    this.savedState = (Bundle) savedInstanceState.clone();
                } else {
                    this.savedState.putAll(savedInstanceState);
                }
            }
            // The delegate is requested again on every deferred action, not only the first.
            createDelegate(this.delegateListener);
        }
    }

    protected abstract void createDelegate(OnDelegateCreatedListener<T> listener);

    public T getDelegate() {
        return delegate;
    }

    public void onInflate(Activity activity, Bundle attrs, Bundle savedInstanceState) {
        runOrQueue(savedInstanceState, new InflateAction(this, activity, attrs, savedInstanceState));
    }

    public void onCreate(Bundle savedInstanceState) {
        runOrQueue(savedInstanceState, new CreateAction(this, savedInstanceState));
    }


    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        FrameLayout ret = new FrameLayout(inflater.getContext());
        runOrQueue(savedInstanceState,
                new CreateViewAction(this, ret, inflater, container, savedInstanceState));
        // Checked after the request, since the delegate may be supplied during it. Only when it is
        // still absent does the frame get the fallback view.
        if (this.delegate == null) {
            handleGooglePlayUnavailable(ret);
        }
        return ret;
    }

    public void onStart() {
        runOrQueue(null, new StartAction(this));
    }

    public void onSaveInstanceState(Bundle outState) {
        // Without a delegate, the state merged from earlier calls is handed back so it is not lost
        // across a second save.
        if (this.delegate != null) {
            this.delegate.onSaveInstanceState(outState);
        } else if (this.savedState != null) {
            outState.putAll(this.savedState);
        }
    }

    public void onResume() {
        runOrQueue(null, new ResumeAction(this));
    }

    public void onPause() {
        if (this.delegate != null) {
            this.delegate.onPause();
        } else {
            // Without a delegate, queued actions of state 5 or higher are discarded and will never
            // replay.
            trimPendingActions(5);
        }
    }

    public void onStop() {
        if (this.delegate != null) {
            this.delegate.onStop();
        } else {
            trimPendingActions(4);
        }
    }

    public void onDestroyView() {
        if (this.delegate != null) {
            this.delegate.onDestroyView();
        } else {
            trimPendingActions(2);
        }
    }

    public void onDestroy() {
        if (this.delegate != null) {
            this.delegate.onDestroy();
        } else {
            trimPendingActions(1);
        }
    }

    public void onLowMemory() {
        if (this.delegate != null) {
            // Unlike the other calls, nothing is queued or trimmed when the delegate is absent.
            this.delegate.onLowMemory();
        }
    }

    protected void handleGooglePlayUnavailable(FrameLayout frame) {
        showGooglePlayUnavailableMessage(frame);
    }

    /**
     * A lifecycle call waiting for the delegate: its state (inflate 0, create 1, create view 2,
     * start 4, resume 5) and its run on the delegate.
     */
    interface LifecycleAction {
        int getState();

        void run(LifecycleDelegate delegate);
    }

    /**
     * Takes the delegate, replays the queued calls in order, then drops the queue and saved state.
     */
    static class DelegateCreatedListener<T extends LifecycleDelegate>
            implements OnDelegateCreatedListener<T> {
        final DeferredLifecycleHelper<T> helper;

        DelegateCreatedListener(DeferredLifecycleHelper<T> outer) {
            this.helper = outer;
        }

        @Override
        public void onDelegateCreated(T delegate) {
            helper.delegate = delegate;
            if (helper.pendingActions != null) {
                for (LifecycleAction action : helper.pendingActions) {
                    action.run(delegate);
                }
                helper.pendingActions.clear();
            }
            helper.savedState = null;
        }
    }

    /** Queued inflate. */
    static class InflateAction implements LifecycleAction {
        final DeferredLifecycleHelper<?> helper;
        final Activity activity;
        final Bundle attrs;
        final Bundle savedInstanceState;

        /**
         * A queued run passes the state merged in the helper; a run with the delegate present, when
         * the helper holds none, passes the state it was given.
         */
        InflateAction(DeferredLifecycleHelper<?> outer, Activity activity, Bundle attrs, Bundle savedInstanceState) {
            this.helper = outer;
            this.activity = activity;
            this.attrs = attrs;
            this.savedInstanceState = savedInstanceState;
        }

        @Override
        public int getState() {
            return 0;
        }

        @Override
        public void run(LifecycleDelegate delegate) {
            delegate.onInflate(activity, attrs, helper.savedState != null ? helper.savedState : savedInstanceState);
        }
    }

    /** Queued create. */
    static class CreateAction implements LifecycleAction {
        final DeferredLifecycleHelper<?> helper;
        final Bundle savedInstanceState;

        /**
         * A queued run passes the state merged in the helper; a run with the delegate present, when
         * the helper holds none, passes the state it was given.
         */
        CreateAction(DeferredLifecycleHelper<?> outer, Bundle savedInstanceState) {
            this.helper = outer;
            this.savedInstanceState = savedInstanceState;
        }

        @Override
        public int getState() {
            return 1;
        }

        @Override
        public void run(LifecycleDelegate delegate) {
            delegate.onCreate(helper.savedState != null ? helper.savedState : savedInstanceState);
        }
    }

    /** Queued create view: the delegate's view replaces whatever the frame holds. */
    static class CreateViewAction implements LifecycleAction {
        final DeferredLifecycleHelper<?> helper;
        final FrameLayout frame;
        final LayoutInflater inflater;
        final ViewGroup container;
        final Bundle savedInstanceState;

        /**
         * A queued run passes the state merged in the helper; a run with the delegate present, when
         * the helper holds none, passes the state it was given.
         */
        CreateViewAction(DeferredLifecycleHelper<?> outer, FrameLayout frame, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            this.helper = outer;
            this.frame = frame;
            this.inflater = inflater;
            this.container = container;
            this.savedInstanceState = savedInstanceState;
        }

        @Override
        public int getState() {
            return 2;
        }

        @Override
        public void run(LifecycleDelegate delegate) {
            frame.removeAllViews();
            frame.addView(delegate.onCreateView(inflater, container, helper.savedState != null ? helper.savedState : savedInstanceState));
        }
    }

    /**
     * The error view's button: a disabled Play services opens its settings page, a missing one its
     * store page.
     */
    static class ResolutionClickListener implements View.OnClickListener {
        final Context context;
        final int availability;

        ResolutionClickListener(Context context, int code) {
            this.context = context;
            this.availability = code;
        }

        @Override
        public void onClick(View v) {
            Uri page = Uri.parse("package:" + GooglePlayServicesUtil.PACKAGE);
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page);
            if (availability != GooglePlayServicesUtil.SERVICE_DISABLED) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + GooglePlayServicesUtil.PACKAGE));
            }
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** Queued start. */
    static class StartAction implements LifecycleAction {
        final DeferredLifecycleHelper<?> helper;

        StartAction(DeferredLifecycleHelper<?> outer) {
            this.helper = outer;
        }

        @Override
        public int getState() {
            return 4;
        }

        @Override
        public void run(LifecycleDelegate delegate) {
            delegate.onStart();
        }
    }

    /** Queued resume. */
    static class ResumeAction implements LifecycleAction {
        final DeferredLifecycleHelper<?> helper;

        ResumeAction(DeferredLifecycleHelper<?> outer) {
            this.helper = outer;
        }

        @Override
        public int getState() {
            return 5;
        }

        @Override
        public void run(LifecycleDelegate delegate) {
            delegate.onResume();
        }
    }
}
