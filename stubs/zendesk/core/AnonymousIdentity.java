// Stand-in for the Zendesk Core SDK (zendesk.core, not served by any registry): the identity of a
// user who has no Zendesk token.
package zendesk.core;

public class AnonymousIdentity implements Identity {
}
