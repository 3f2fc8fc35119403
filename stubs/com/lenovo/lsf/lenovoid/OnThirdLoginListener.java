// Stand-in for the account SDK (a sign-in service): told which third-party platform was chosen on its page.
package com.lenovo.lsf.lenovoid;

public interface OnThirdLoginListener {
    void chooseThridPlatform(String name);
}
