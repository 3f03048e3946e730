/*
 * Holds one live UserData value through ShareViewModel's lazy storage.
 */
package com.syvemex.truspertips.vm;

import com.syvemex.truspertips.api.netbean.user.UserData;

public class UserDataViewModel extends ShareViewModel<UserData> {
}
