// Stand-in for the Zendesk Support SDK (zendesk.support, not served by any registry): once
// initialised with an initialised Zendesk it hands out a ProviderStore; before that provider()
// is null, as the app's callers expect.
package zendesk.support;

import zendesk.core.Zendesk;

public enum Support {
    INSTANCE;

    private ProviderStore providerStore;

    public void init(Zendesk zendesk) {
        if (zendesk.isInitialized()) {
            providerStore = new ProviderStore();
        }
    }

    public ProviderStore provider() {
        return providerStore;
    }
}
