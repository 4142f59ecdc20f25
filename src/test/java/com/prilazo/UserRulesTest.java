/*
 * Checks two UserDetails rules without a server: getGuestUser builds a user named guest in the
 * guest group, and toString leaves out the password.
 */
package com.prilazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilazo.user.UserDetails;

import org.junit.jupiter.api.Test;

/** The guest user, and what a user's debugging string shows. */
class UserRulesTest {
    @Test
    void theGuestUserIsNamedGuestAndBelongsToTheGuestGroup() {
        UserDetails guest = UserDetails.getGuestUser(7);
        assertEquals("guest", guest.userName);
        assertEquals(7, guest.metaObjectId);
        assertTrue(guest.isMemberOf("guest"));
        // The two-argument form appends its second argument to the name, so "2" gives "guest2".
        assertEquals("guest2", UserDetails.getGuestUser(-1, "2").userName);
    }

    @Test
    void theDebuggingStringHidesThePassword() {
        assertFalse(new UserDetails(-1, "someone", "secret").toString().contains("secret"));
    }
}
