/*
 * Checks two library classes that are built into the app. Objects is loaded from the project's
 * compiled classes through a loader that cannot see the test classpath, and its null handling,
 * hash and toString helper are checked through reflection. DeferredLifecycleHelper has to queue
 * lifecycle calls until its delegate exists, replay them in order, and pass calls straight through
 * once the delegate is present. A last test checks the error view it builds when no delegate has
 * been created.
 */
package com.mc.mibandfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.dynamic.DeferredLifecycleHelper;
import com.google.android.gms.dynamic.LifecycleDelegate;
import com.google.android.gms.dynamic.OnDelegateCreatedListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The two library pieces that ride along. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Empty on purpose: toStringHelper output starts with this simple name.
     */
    static class Sample {
    }

    /**
     * Objects runs as in the app, with the project's stand-ins and not the full guava that
     * Robolectric brings.
     */
    @Test
    public void objectsEqualsHashAndToStringHelper() throws Exception {
        // Paths are relative to the working directory, so the test expects to run from the project
        // root.
        URL[] app = {new File("target/classes").toURI().toURL(), new File("target/stub-classes").toURI().toURL()};
        // A null parent leaves only these two directories and the bootstrap classes visible, so
        // the Objects class on the test classpath is not the one loaded.
        try (URLClassLoader loader = new URLClassLoader(app, null)) {
            Class<?> objects = loader.loadClass("com.google.common.base.Objects");
            Method equal = objects.getMethod("equal", Object.class, Object.class);
            assertTrue((Boolean) equal.invoke(null, null, null));
            assertFalse((Boolean) equal.invoke(null, "x", null));
            assertFalse((Boolean) equal.invoke(null, null, "x"));
            // new String gives a different object, so a true result shows equal compares with
            // equals and not by identity.
            assertTrue((Boolean) equal.invoke(null, "x", new String("x")));

            Method hash = objects.getMethod("hashCode", Object[].class);
            // The cast to Object makes invoke pass the array as the single varargs argument
            // instead of spreading it; the result must match Arrays.hashCode, and swapping the
            // order must change it.
            assertEquals(Arrays.hashCode(new Object[]{1, "a"}), hash.invoke(null, (Object) new Object[]{1, "a"}));
            assertNotEquals(hash.invoke(null, (Object) new Object[]{1, "a"}), hash.invoke(null, (Object) new Object[]{"a", 1}));

            Object helper = objects.getMethod("toStringHelper", Object.class).invoke(null, new Sample());
            Method intField = helper.getClass().getMethod("add", String.class, int.class);
            Method field = helper.getClass().getMethod("add", String.class, Object.class);
            // add returns the helper, so the calls chain; the int and Object overloads are both
            // found by their exact parameter types, and a null value prints as "null".
            field.invoke(intField.invoke(helper, "k", 1), "n", null);
            assertEquals("Sample{k=1, n=null}", helper.toString());
            try {
                // The NullPointerException thrown inside arrives wrapped in
                // InvocationTargetException because the call goes through reflection.
                field.invoke(helper, null, 1);
                throw new AssertionError("a null name is refused");
            } catch (InvocationTargetException e) {
                assertTrue(e.getCause() instanceof NullPointerException);
            }
        }
    }

    /**
     * Records each call with the "k" entry of the bundle it received, so the test can tell which
     * state reached the delegate; onInflate and onCreateView rely on a non-null state.
     */
    static class Delegate implements LifecycleDelegate {
        final List<String> calls = new ArrayList<>();
        public void onInflate(Activity activity, Bundle attrs, Bundle state) { calls.add("inflate " + state.getString("k")); }
        public void onCreate(Bundle state) { calls.add("create " + state.getString("k")); }
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            calls.add("view " + state.getString("k"));
            return new TextView(inflater.getContext());
        }
        public void onStart() { calls.add("start"); }
        public void onResume() { calls.add("resume"); }
        public void onSaveInstanceState(Bundle outState) { calls.add("save"); }
        public void onPause() { calls.add("pause"); }
        public void onStop() { calls.add("stop"); }
        public void onDestroyView() { calls.add("destroy view"); }
        public void onDestroy() { calls.add("destroy"); }
        public void onLowMemory() { calls.add("low memory"); }
    }

    /**
     * Keeps the listener instead of creating a delegate, so the test decides when the delegate
     * arrives; until then getDelegate returns null.
     */
    static class Holder extends DeferredLifecycleHelper<Delegate> {
        OnDelegateCreatedListener<Delegate> listener;

        @Override
        protected void createDelegate(OnDelegateCreatedListener<Delegate> listener) {
            this.listener = listener;
        }
    }

    @Test
    public void lifecycleCallsWaitForTheDelegateThenReplayInOrder() {
        Holder holder = new Holder();
        Bundle state = new Bundle();
        state.putString("k", "saved");
        // These three calls have no delegate to go to yet and must be held.
        holder.onCreate(state);
        holder.onStart();
        holder.onResume();
        assertNull(holder.getDelegate());
        Delegate delegate = new Delegate();
        // On creation the held calls are replayed in their original order, with the saved bundle.
        holder.listener.onDelegateCreated(delegate);
        assertEquals(Arrays.asList("create saved", "start", "resume"), delegate.calls);
        holder.onPause();
        assertEquals("pause", delegate.calls.get(3));
        // with the delegate present, each call hands on the state it was given
        Bundle now = new Bundle();
        now.putString("k", "now");
        // Activity and attrs are null because the delegate ignores them.
        holder.onInflate(null, null, now);
        holder.onCreate(now);
        holder.onCreateView(LayoutInflater.from(FakeBand.context()), null, now);
        assertEquals(Arrays.asList("inflate now", "create now", "view now"), delegate.calls.subList(4, 7));

        // A second helper checks pausing before the delegate exists.
        Holder paused = new Holder();
        paused.onCreate(state);
        paused.onStart();
        paused.onResume();
        paused.onPause();
        Delegate late = new Delegate();
        // The pause cancels the held resume, so the late delegate gets only create and start.
        paused.listener.onDelegateCreated(late);
        assertEquals(Arrays.asList("create saved", "start"), late.calls);
    }

    @Test
    public void withoutDelegateTheViewShowsThePlayServicesError() {
        LayoutInflater inflater = LayoutInflater.from(FakeBand.context());
        // No delegate and null state: the view is a frame whose first child is a layout holding
        // the error text and a button.
        FrameLayout frame = (FrameLayout) new Holder().onCreateView(inflater, null, null);
        LinearLayout error = (LinearLayout) frame.getChildAt(0);
        assertTrue(((TextView) error.getChildAt(0)).getText().toString().contains("missing"));
        assertTrue(error.getChildAt(1) instanceof Button);
    }
}
