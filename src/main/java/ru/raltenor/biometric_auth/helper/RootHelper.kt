package ru.raltenor.biometric_auth.helper

import ru.raltenor.utils.project.RootUtils

/**
 * Признак root-доступа на устройстве (те же проверки, что у приложения).
 */
fun isDeviceRooted(): Boolean = RootUtils.isDeviceRooted()
