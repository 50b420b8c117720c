/*
 * Stand-in for the SDK's native library "ares", which is not part of this project. No Java code
 * calls into it; ApplicationDelegate only loads it, so an empty library is enough.
 */
