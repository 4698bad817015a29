package ru.obvonex.tabletpos.login;

import ru.obvonex.tabletpos.start.StartChain;
import standin.signin.SignInServer;

import java.io.IOException;

/** Test helper: the one loopback sign-in stand-in of the start chain, the app's API URL set to it. */
final class SignInStandIn {
    private SignInStandIn() {
    }

    static synchronized SignInServer get() {
        try {
            StartChain.startSignIn();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return StartChain.signIn;
    }
}
