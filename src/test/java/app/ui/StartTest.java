package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void aNewUserStartsOnTheSignIn() throws Exception {
        Phone.start(1);
        PasswordResetForm signIn = Phone.waitFor(PasswordResetForm.class);
        assertEquals(Phone.text(17), signIn.getTitle());
    }
}
