package com.prilazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class StartIT extends WebTest {
    @Test
    void loginServletAnswersAnUnknownUserWithAPage() throws Exception {
        HttpResponse<String> page = signIn("nobody", "nothing");
        assertEquals(200, page.statusCode());
        assertTrue(page.body().contains("Your details are incorrect, please try again."), page.body());
    }
}
