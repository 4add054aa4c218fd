/*
 * Holds a static UserService behind a private constructor; this class never assigns the field, so
 * getInstance returns whatever has been stored there.
 */
package com.dorlaria.sso;

public class UserServiceManager {

    private UserServiceManager(){

    }

    private static UserService service;

    public static UserService getInstance() {
        return service;
    }

}
