package ru.obvonex.tabletpos.part1b;

import standin.signin.SignInServer;

/** Test helper: one loopback sign-in stand-in per class loader, and the app's API URL set to it. */
final class SignInStandIn {
    private static SignInServer server;

    private SignInStandIn() {
    }

    static synchronized SignInServer get() {
        if (server == null) {
            try {
                server = new SignInServer();
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
            server.start();
            System.setProperty("tabletpos.api.url", server.baseUrl());
        }
        return server;
    }
}
