// Stand-in for the Zendesk Core SDK (zendesk.core, not served by any registry): an identity made
// from the JWT token the app's cloud issues for Zendesk.
package zendesk.core;

public class JwtIdentity implements Identity {
    private final String jwtUserIdentifier;

    public JwtIdentity(String jwtUserIdentifier) {
        this.jwtUserIdentifier = jwtUserIdentifier;
    }

    public String getJwtUserIdentifier() {
        return jwtUserIdentifier;
    }
}
