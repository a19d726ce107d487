/*
 * Request body with a single search string for a user search, null until set.
 */
package nl.cyradex.kanta.model.messages;

import nl.cyradex.kanta.model.json.MessageBody;

/**
 * Search text sent to the contact service.
 */
public class SearchUserQueryMessageBody extends MessageBody {

    private String searchString;

    public String getSearchString() {
        return searchString;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

}
