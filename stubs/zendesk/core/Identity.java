// Stand-in for the Zendesk Core SDK (zendesk.core, not served by any registry): the user identity
// handed to Zendesk.setIdentity.
package zendesk.core;

public interface Identity {
}
