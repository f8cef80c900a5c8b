// Stand-in for the Zendesk Support SDK (zendesk.support, not served by any registry): gives access
// to the request provider.
package zendesk.support;

public class ProviderStore {
    private final RequestProvider requestProvider;

    ProviderStore(RequestProvider requestProvider) {
        this.requestProvider = requestProvider;
    }

    public RequestProvider requestProvider() {
        return requestProvider;
    }
}
