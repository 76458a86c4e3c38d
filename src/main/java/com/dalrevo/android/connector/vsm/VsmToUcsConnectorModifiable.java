/*
 * Extends VsmToUcsConnector with removal of one MessageSession.
 */
package com.dalrevo.android.connector.vsm;

import com.dalrevo.messaging.api.MessageSession;

public interface VsmToUcsConnectorModifiable extends VsmToUcsConnector {
    void removeSession(MessageSession messageSession);
}
