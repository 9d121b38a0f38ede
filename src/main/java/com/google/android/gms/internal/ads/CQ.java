package com.google.android.gms.internal.ads;

import android.net.DnsResolver;
import android.os.CancellationSignal;

import java.util.concurrent.Executor;

/**
 * App helper: the API 29 DnsResolver look-up used by the VPN's ad-host check. It asks the
 * default network (null) for both address families.
 */
public final class CQ {
    private CQ() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void g(DnsResolver resolver, String host, Executor executor, CancellationSignal signal, DnsResolver.Callback callback) {
        resolver.query(null, host, DnsResolver.FLAG_EMPTY, executor, signal, callback);
    }
}
