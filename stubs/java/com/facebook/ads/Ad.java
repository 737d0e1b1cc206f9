// Stand-in for the Facebook Audience Network SDK (not rebuilt here): what its callbacks name.
package com.facebook.ads;

public interface Ad {
}
