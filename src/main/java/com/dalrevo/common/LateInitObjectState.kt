package com.dalrevo.common

/*
* Object representation. It allows to check state of object if it is initialized or not.
* Sequence always should be:
* Created -> Initializing -> Initialized or InitializationFailed.
* */
enum class LateInitObjectState {
    /**
     * Only the first call to initializeAsync may leave Created.
     */
    Created,
    Initializing,
    Initialized,
    InitializationFailed
}
