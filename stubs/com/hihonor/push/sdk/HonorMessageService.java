// Stand-in for Honor's push SDK (not served here): the service an app's manifest declares to
// receive Honor pushes.
package com.hihonor.push.sdk;

import android.app.Service;

public abstract class HonorMessageService extends Service {
}
