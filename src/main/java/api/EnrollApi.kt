package api

/** The enrolment API, under the name the speed test uses. */
typealias EnrollApi = app.api.EnrollApi
