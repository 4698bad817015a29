package ru.obvonex.tabletpos.engine.integration.api2;

public class UserAuthKeys {

    /**
     * Формируем ключ
     * @param token - токен пользователя
     * @return - форматированный ключ, используя префикс User
     */
    public static String formatUserAuth(String token) {
        // "abc" becomes "User abc", and a null token becomes "User null" through string
        // concatenation.
        return "User " + token;
    }

}
