package cn.lantafen.health.mapper.order;

import cn.lantafen.health.bean.order.YcMsg;

import java.util.List;

/**
 * 消息Mapper接口
 *
 */
public interface YcMsgMapper {
    /**
     * 新增消息
     *
     * @param ycMsg 消息
     * @return 结果
     */
    public int insertYcMsg(YcMsg ycMsg);

    /**
     * 删除消息
     *
     * @param msgId 消息ID
     * @return 结果
     */
    public int deleteYcMsg(Long msgId);

    /**
     * 修改消息
     *
     * @param ycMsg 消息
     * @return 结果
     */
    public int updateYcMsg(YcMsg ycMsg);

    /**
     * 根据ID查询消息
     *
     * @param msgId 消息ID
     * @return 消息
     */
    public YcMsg selectYcMsgById(Long msgId);

    /**
     * 查询消息
     *
     * @param ycMsg 消息
     * @return 消息
     */
    public YcMsg selectYcMsg(YcMsg ycMsg);

    /**
     * 批量查询消息
     *
     * @param ycMsg 消息
     * @return 结果
     */
    public List<YcMsg> selectListYcMsg(YcMsg ycMsg);

}
