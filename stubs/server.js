// Replacement for the car-tracking server (HTTP + socket.io) that the app talks to.
// The real server is not available; this keeps just what the app's callers use,
// and lets a run or a test read back what it received.
// Usage: node server.js [port]   (else env PORT, else 3000)
const http = require('http');
const { Server } = require('socket.io');

const port = Number(process.argv[2] || process.env.PORT || 3000);

// What the server has received, readable via GET /debug/received.
let pairs = {};      // deviceId -> vehicleId
let saved = [];      // {deviceId, lat, lng, sendTime}
let events = [];     // {event, data} from socket.io
let saveStatus = 200; // status doSaveLocation answers, 0 drops the connection (set via /debug/saveStatus)
const sockets = new Map(); // deviceId -> Set of sockets registered with device_connect

const isStr = (v) => typeof v === 'string' && v.length > 0;

function send(res, status, body) {
  res.writeHead(status, { 'Content-Type': 'application/json' });
  res.end(JSON.stringify(body));
}

// Reads the request body as JSON; resolves undefined when it is not valid JSON.
function readJson(req) {
  return new Promise((resolve) => {
    let raw = '';
    req.on('data', (c) => { raw += c; });
    req.on('end', () => { try { resolve(JSON.parse(raw)); } catch (e) { resolve(undefined); } });
  });
}

async function route(req, res) {
  const url = new URL(req.url, 'http://localhost');
  const key = req.method + ' ' + url.pathname;

  if (key === 'GET /vehicle/isVehicleConnected') {
    const deviceId = url.searchParams.get('deviceId');
    if (!deviceId) return send(res, 400, { message: 'deviceId required' });
    if (!(deviceId in pairs)) return send(res, 404, { message: 'not connected' });
    return send(res, 200, { deviceId, vehicleId: pairs[deviceId] });
  }
  if (key === 'POST /vehicle/doSaveLocation') {
    const body = await readJson(req);
    if (saveStatus === 0) return req.socket.destroy();
    if (saveStatus !== 200) return send(res, saveStatus, { message: 'rejected' });
    const ok = body && isStr(body.deviceId) && Array.isArray(body.data) && body.data.length > 0 &&
      body.data.every((f) => f && typeof f.lat === 'string' && typeof f.lng === 'string' &&
        typeof f.sendTime === 'string');
    if (!ok) return send(res, 400, { message: 'invalid body' });
    for (const f of body.data) saved.push({ deviceId: body.deviceId, lat: f.lat, lng: f.lng, sendTime: f.sendTime });
    return send(res, 200, { saved: body.data.length });
  }
  if (key === 'POST /vehicle/pair') {
    // What the phone does after scanning the device's QR code.
    const body = await readJson(req);
    if (!body || !isStr(body.deviceId) || !isStr(body.vehicleId)) return send(res, 400, { message: 'invalid body' });
    const { deviceId, vehicleId } = body;
    pairs[deviceId] = vehicleId;
    const targets = sockets.get(deviceId) || new Set();
    for (const s of targets) s.emit('qr_connected', { deviceId, vehicleId });
    return send(res, 200, { delivered: targets.size });
  }
  if (key === 'GET /debug/received') return send(res, 200, { pairs, saved, events });
  if (key === 'POST /debug/saveStatus') {
    const body = await readJson(req);
    const status = body && Number(body.status);
    if (!Number.isInteger(status) || (status !== 0 && (status < 200 || status > 599))) return send(res, 400, { message: 'invalid status' });
    saveStatus = status;
    return send(res, 200, {});
  }
  if (key === 'POST /debug/reset') {
    // Socket registrations are kept: connected clients stay connected.
    pairs = {}; saved = []; events = []; saveStatus = 200;
    return send(res, 200, {});
  }
  send(res, 404, { message: 'not found' });
}

const server = http.createServer((req, res) => {
  res.on('finish', () => console.log(`${req.method} ${req.url.split('?')[0]} ${res.statusCode}`));
  route(req, res).catch((err) => { console.error(err); if (!res.headersSent) send(res, 500, { message: 'error' }); });
});

// socket.io on the same server/port; default transports (polling + websocket).
const io = new Server(server);
io.on('connection', (socket) => {
  const registered = new Set(); // device ids this socket registered for
  socket.on('device_connect', (deviceId) => {
    events.push({ event: 'device_connect', data: deviceId });
    if (!isStr(deviceId)) return;
    if (!sockets.has(deviceId)) sockets.set(deviceId, new Set());
    sockets.get(deviceId).add(socket);
    registered.add(deviceId);
  });
  socket.on('vehicle_connect', (vehicleId) => events.push({ event: 'vehicle_connect', data: vehicleId }));
  socket.on('vehicle_emit', (data) => events.push({ event: 'vehicle_emit', data }));
  socket.on('disconnect', () => {
    for (const id of registered) {
      const set = sockets.get(id);
      if (set) { set.delete(socket); if (set.size === 0) sockets.delete(id); }
    }
  });
});

server.listen(port, '127.0.0.1', () => console.log(`stub server listening on ${port}`));
