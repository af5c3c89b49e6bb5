/*
 * Stand-in for the native library behind com.sydarex.net.ethernet.EthernetAddress (the one that
 * UIDGenerator loads from -Djdt.uid.nativelib=<path>), for Linux: the index-th network interface
 * with a hardware address that is not all zeros, in the order getifaddrs(3) lists them.
 * Built by the pom (phase process-classes) into target/libEtherAddr.so; by hand:
 *   gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *       -o libEtherAddr.so stubs/EtherAddr.c
 */
#include <jni.h>
#include <ifaddrs.h>
#include <netpacket/packet.h>
#include <sys/socket.h>

JNIEXPORT jboolean JNICALL
Java_com_sydarex_net_ethernet_EthernetAddress_getLocalEthernet(JNIEnv *env, jclass cls,
		jint index, jbyteArray destination)
{
	struct ifaddrs *list, *ifa;
	jboolean found = JNI_FALSE;
	int n = 0;

	if (getifaddrs(&list) != 0)
		return JNI_FALSE;
	for (ifa = list; ifa != NULL && !found; ifa = ifa->ifa_next) {
		struct sockaddr_ll *ll = (struct sockaddr_ll *) ifa->ifa_addr;
		int i, zero = 1;

		if (ll == NULL || ll->sll_family != AF_PACKET || ll->sll_halen != 6)
			continue;
		for (i = 0; i < 6; i++)
			if (ll->sll_addr[i] != 0)
				zero = 0;
		if (zero || n++ != index)
			continue;
		(*env)->SetByteArrayRegion(env, destination, 0, 6, (const jbyte *) ll->sll_addr);
		found = JNI_TRUE;
	}
	freeifaddrs(list);
	return found;
}
