/*
 * Turns any listener interface into a proxy that logs each call as one string, so tests can
 * compare callbacks by value. It also connects the SDK's shared linker to an Earbuds object for
 * the managers under test. A test creates a Recorder, hands listener(type) to a manager, waits
 * with await, then checks calls.
 */
package com.lorvevel;

import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.sdk.LorvevelSDK;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Earbuds;

/** Records what a listener is told, as "method:arg,arg"; links the SDK to the earbuds stand-in. */
public class Recorder implements InvocationHandler {
    /**
     * Copy-on-write, so await's contains check and a test's reads see a consistent list even while
     * callbacks append to it.
     */
    public final List<String> calls = new CopyOnWriteArrayList<>();

    /** The SDK's link (LorvevelSDK, set up by the app at start), connected to the earbuds. */
    public static LorvevelLinker connect(Earbuds earbuds) {
        final LorvevelLinker linker = LorvevelSDK.getInst().getLorvevelLinker();
        linker.connect(new LinkParam(earbuds.getAddress()));
        // A false result from idleUntil means the link never reported connected. Failing here
        // stops later stages from running on a dead link.
        if (!Earbuds.idleUntil(linker::isConnected)) {
            throw new AssertionError("not connected");
        }
        return linker;
    }

    public <T> T listener(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this));
    }

    /**
     * Matches whole entries only, so "onIrOnOff:0" does not match "onIrOnOff:0,1".
     */
    public boolean await(String call) {
        return Earbuds.idleUntil(() -> calls.contains(call));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        // Object's own methods are answered here and are not recorded, so equals and hashCode
        // calls from listener collections add no entries. Equality is identity.
        if (method.getDeclaringClass() == Object.class) {
            return method.getName().equals("equals") ? proxy == args[0]
                    : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "Recorder";
        }
        StringBuilder call = new StringBuilder(method.getName());
        // args is null for a no-argument method, which leaves just the name, e.g.
        // "onAllStagesCompleted". Byte arrays print their contents, e.g. "[1, 5, 6]".
        for (int i = 0; args != null && i < args.length; i++) {
            call.append(i == 0 ? ":" : ",");
            call.append(args[i] instanceof byte[] ? Arrays.toString((byte[]) args[i]) : String.valueOf(args[i]));
        }
        calls.add(call.toString());
        return null;
    }
}
