/*
 * Callback through which the inbox list reports yes or no answers on nominations and invitations.
 */
package unnamed;

import lanvivel.commons.inbox.model.InboxMessageModel;

public interface InboxActionListener {

    void onNomineeResponse(boolean response, InboxMessageModel item, int position);

    void onInviteeResponse(boolean response, InboxMessageModel item, int position);
}
