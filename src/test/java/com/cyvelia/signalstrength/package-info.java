/** Each test creates the application when it first asks for it, after TestKit.newProcess. */
@LazyApplication(LazyApplication.LazyLoad.ON)
package com.cyvelia.signalstrength;

import org.robolectric.annotation.experimental.LazyApplication;
