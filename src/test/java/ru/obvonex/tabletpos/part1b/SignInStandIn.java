package ru.obvonex.tabletpos.part1b;

import ru.obvonex.tabletpos.part1a.StartChain;
import standin.signin.SignInServer;

/** Test helper: the one loopback sign-in stand-in of the start chain, the app's API URL set to it. */
final class SignInStandIn {
    private SignInStandIn() {
    }

    static synchronized SignInServer get() {
        try {
            StartChain.startSignIn();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return StartChain.signIn;
    }
}
