// Stand-in for Yellow Box Enterprise Objects' EOEnterpriseObject.
package com.apple.yellow.eocontrol;

public interface EOEnterpriseObject extends EOKeyValueCoding {
}
