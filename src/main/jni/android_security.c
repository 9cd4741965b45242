/* 패턴 키와 휴리스틱 검사 항목을 돌려주는 네이티브 영역 (CheckRealVirus, CheckHeuristic) */
#include <jni.h>

JNIEXPORT jbyte JNICALL Java_kr_co_norsanex_CheckRealVirus_charJNI1(JNIEnv *env, jobject obj)
{
	return (jbyte) '7';
}

JNIEXPORT jbyte JNICALL Java_kr_co_norsanex_CheckRealVirus_charJNI2(JNIEnv *env, jobject obj)
{
	return (jbyte) 'a';
}

JNIEXPORT jbyte JNICALL Java_kr_co_norsanex_CheckRealVirus_charJNI3(JNIEnv *env, jobject obj)
{
	return (jbyte) '3';
}

JNIEXPORT jbyte JNICALL Java_kr_co_norsanex_CheckRealVirus_charJNI4(JNIEnv *env, jobject obj)
{
	return (jbyte) 'e';
}

/* 권한 정보를 읽을 APK 안의 항목 이름 */
JNIEXPORT jstring JNICALL Java_kr_co_norsanex_CheckHeuristic_file1(JNIEnv *env, jobject obj)
{
	return (*env)->NewStringUTF(env, "AndroidManifest.xml");
}
