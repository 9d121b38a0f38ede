package util;

import android.net.DnsResolver;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/** Completes the future with the addresses of one DNS look-up, or with its error. */
public class DnsQueryCallback implements DnsResolver.Callback<List<InetAddress>> {
    public final CompletableFuture future;
    public final String host;

    public DnsQueryCallback(CompletableFuture future, String host) {
        this.future = future;
        this.host = host;
    }

    @Override
    public void onAnswer(List<InetAddress> answer, int rcode) {
        future.complete(answer);
    }

    @Override
    public void onError(DnsResolver.DnsException error) {
        future.completeExceptionally(error);
    }
}
