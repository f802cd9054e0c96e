/*
 * Response model that adds an AuthId and AuthKey pair to BaseResponse.
 */
package com.quaviren.cesyd.model.response

class GrantAccessResponse : BaseResponse() {
    var AuthId:String?=null
    var AuthKey:String?=null
}
