/*
 * Loads the role list of a space by calling the service's roleChange endpoint with the space id,
 * then converts the reply into a WrapResult.
 */
package app.detail.net

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.AvatarRegistryBean
import com.valtemex.melody.api.restapi.requestbody.SpaceIdBody
import com.valtemex.melody.utils.extension.dataConvert

suspend fun spaceRoleListFetch(spaceId:Long): WrapResult<AvatarRegistryBean> = RequestManager.getInstance().apiService.roleChange(SpaceIdBody(spaceId)).dataConvert()
