/*
 * A Dagger-style factory. Each get call pulls a Context, a name and an Integer limit from three
 * providers and builds a new ConfigRecord from them.
 */
package factories;

import android.content.Context;

import com.google.android.datatransport.runtime.dagger.internal.Factory;

import javax.inject.Provider;

public final class ContextFactory implements Factory {
    public final Provider contextProvider;
    public final Provider limitProvider;
    public final Provider nameProvider;

    /**
     * The second provider supplies the name and the third the limit, an order that differs from
     * the field declarations.
     */
    public ContextFactory(Provider provider, Provider provider2, Provider provider3) {
        this.contextProvider = provider;
        this.nameProvider = provider2;
        this.limitProvider = provider3;
    }

    public static ContextFactory create(Provider provider, Provider provider2, Provider provider3) {
        return new ContextFactory(provider, provider2, provider3);
    }

    public static ConfigRecord createConfig(Context context, String name, int limit) {
        return new ConfigRecord(context, name, limit);
    }

    @Override
    public ConfigRecord get() {
        // A new record is built on every call, with no caching. A null Integer from the limit
        // provider throws NullPointerException when unboxed.
        return createConfig((Context) this.contextProvider.get(), (String) this.nameProvider.get(), ((Integer) this.limitProvider.get()).intValue());
    }
}
