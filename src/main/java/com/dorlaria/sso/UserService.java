/*
 * Contract for looking up the user behind a token, given a context.
 */
package com.dorlaria.sso;

import android.content.Context;

public interface UserService {
       public void queryUserByToken(String token,Context context);

}
